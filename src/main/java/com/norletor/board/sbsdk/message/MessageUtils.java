/*
 * Static helpers that send messages over a ConnectedObjectBase connection. One-way sends wrap a
 * message code and payload in an async message and hand it to transmitMessage. Request/response
 * calls go through transmitBlockingMessage and then deserialize the returned bytes into a response
 * object that the caller supplies. IOExceptions from sending or parsing reach the caller.
 */
package com.norletor.board.sbsdk.message;

import com.norletor.board.socketlib.ConnectedObjectBase;
import com.norletor.board.socketlib.message.BlockingRequestMessageBase;
import com.norletor.board.socketlib.message.BlockingResponseMessageBase;
import com.norletor.board.socketlib.message.VariableDataAsyncMessage;
import com.norletor.board.socketlib.message.VariableDataRequestMessage;
import com.norletor.board.socketlib.message.VariableDataResponseMessage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MessageUtils
{
	
	
	/**
	 * Pairs a variable-data request with a response expecting replyId, then runs both through
	 * doRequestResponse. Returns the list parsed from the reply, or null when no reply bytes came
	 * back.
	 */
	public static ArrayList doVariableDataRequestResponse( ConnectedObjectBase source, int requestId,	int replyId, ArrayList vInfo) throws IOException 
	{
		VariableDataRequestMessage request = new VariableDataRequestMessage(requestId, replyId, vInfo);
		// The response starts empty with the reply id and 0, and deserialize in doRequestResponse
		// fills it.
		VariableDataResponseMessage response = new VariableDataResponseMessage(replyId, 0);
		if (MessageUtils.doRequestResponse(source, request, response) == true)
		{
			return response.getData().getData();
		}
		return null;
	}
    
	/**
	 * Blocks on transmitBlockingMessage with a 10000L timeout argument. Returns true only when
	 * reply bytes arrive and have been parsed into replyPart. A null reply returns false and
	 * leaves replyPart untouched.
	 */
	public static boolean doRequestResponse( ConnectedObjectBase source, BlockingRequestMessageBase requestPart, BlockingResponseMessageBase replyPart) throws IOException 
	{
		boolean bRtn = false;
		byte[] responseMsg = source.transmitBlockingMessage(requestPart, 10000L);
		if (responseMsg != null) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(responseMsg));
			replyPart.deserialize(dis);
			dis.close();
			dis = null;
			bRtn = true;
		}
		return bRtn;
	}
	
	/**
	 * Fire-and-forget: the message is sent and no reply is awaited.
	 */
	public static void doVariableData(ConnectedObjectBase source, int msgCode, ArrayList vInfo) throws IOException 
	{
		VariableDataAsyncMessage msg = new VariableDataAsyncMessage(msgCode, vInfo);
		source.transmitMessage( msg);
	}

	public static void do2IntData(ConnectedObjectBase source,	int msgCode, int param0, int param1) throws IOException {
		source.transmitMessage( new TwoIntMessage.TwoIntAsyncMessage(msgCode, param0, param1));
	}
	
	public static void doVariableIntData(ConnectedObjectBase source, int msgCode, int[] payload) throws IOException {
		source.transmitMessage( new VariableIntMessage.VariableIntAsyncMessage(msgCode, payload));
	}

	public static void doLongData( ConnectedObjectBase source, int msgCode, long payload) throws IOException {
		source.transmitMessage( new LongMessage.LongAsyncMessage(msgCode, payload));
	}
	
	public static void doIntData( ConnectedObjectBase source, int msgCode, int payload) throws IOException {
		source.transmitMessage( new IntMessage.IntAsyncMessage(msgCode, payload));
	}
}
