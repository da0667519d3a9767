/*
 * Wraps an optional native library, loaded once when the class initializes, to report whether a
 * board is connected and which ports two local services use. Each port getter reads a static cache
 * and calls native code only while the cache holds -1 and the library is loaded, so the native
 * answer is fetched once and then reused.
 */
package com.norletor.util.nativeintf;

public class RegistrationUtils 
{
   // Flag for determining if the native library is available
   private static boolean m_bAvailable = false;

   // Static block that loads the native library
   static
   {
      try
      {
         // The JVM resolves this name to a platform-specific library file found on
         // java.library.path.
         System.loadLibrary("RegistrationUtils");
         
         // Reached only when loading succeeded; native methods called without the library would
         // throw UnsatisfiedLinkError.
         m_bAvailable = true;
      }
      catch (UnsatisfiedLinkError unsatisfiedLinkError)
      {
         // The error is printed and swallowed so the class still initializes, with the flag left
         // false.
         unsatisfiedLinkError.printStackTrace();
      }
   }
   
   // Caches port numbers so we don't have to keep refetching them (-1 means not fetched yet)
   private static int camfirePortCache = -1;
   private static int boardServicePortCache = -1;
   
   /**
    * Returns true if the native library is available
    */
   public static boolean isAvailable()
   {
      return m_bAvailable;
   }
   
   /**
    * Indicates whether a board is connected, using isBoardConnected()
    * when the native library is available.
    */
   public static boolean isBoardAttached()
   {
      boolean isBoardAttached = false;
      
      // Without this guard, a missing library would make the native call throw.
      if (isAvailable())
      {
         isBoardAttached = isBoardConnected();
      }
      return isBoardAttached;
   }
   
   /**
    * Native method that indicates whether a board is connected.
    */
   public static native boolean isBoardConnected();
   
   /**
    * Native method check for camfirePC service 
    */
   public static native int getCamfirePCServicePort();

   private static void setCamfirePCServicePort(int port)
   {
   	   camfirePortCache = port;
   }

   public static int getCamfirePCPort()
   {
       int port = camfirePortCache;
       
       if ((isAvailable())&&(port == -1))
       {
          // Any value the native call returns, 0 included, is cached, so later calls skip native
          // code unless it returned -1.
          port = getCamfirePCServicePort();
          setCamfirePCServicePort(port);
       }
       
   	   return port;
   }
   
   /**
    * @return true if the camfirePC service is available
    */
   public static boolean isCamfirePCServiceRunning()
   {
   	// A port of 0, or -1 when the port could not be fetched, means the service is not running.
   	return getCamfirePCPort() > 0;
   }

   /**
    * Native method check for SMART Board Service 
    */
   public static native int getSMARTBoardServicePort();

   private static void setBoardServicePort(int port)
   {
   	boardServicePortCache = port;
   }

   public static int getSMARTBoardPort()
   {
   	int port = boardServicePortCache;
   	// With no library this returns the cached -1, which isBoardServiceRunning reports as not
   	// running.
   	if (isAvailable())
   	{
            if (boardServicePortCache == -1)
            {
         	   port = getSMARTBoardServicePort();
         	   setBoardServicePort(port);
            }
   	}
   	return port;
   }
   
   /**
    * @return true if the SMART Board service is available
    */
   public static boolean isBoardServiceRunning()
   {
   	// A port of 0, or -1 when the port could not be fetched, means the service is not running.
   	return getSMARTBoardPort() > 0;
   }
}
