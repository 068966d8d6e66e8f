package com.dc.angry.gateway.ping;

/**
 * The options that can be used to control how {@code ping} works.
 */
public class PingOptions {
     private int timeToLive = 128;
     private int timeoutMillis = 1000;

     public PingOptions() {
     }

     /**
      * Returns the maximum timeout for an individual ping request. Default: 1000 ms.
      *
      * @return the maximum timeout for an individual ping request in milliseconds.
      */
     public int getTimeoutMillis() {
          return timeoutMillis;
     }

     /**
      * Sets the maximum timeout for an individual ping request.
      *
      * @param value the milliseconds to set it to; range enforced is at least 1000
      *              milliseconds -- less than that will be set to 1000 milliseconds.
      */
     public void setTimeoutMillis(int value) {
          // Clamped to at least 1000 ms. For example, 300 becomes 1000, while 2500 stays 2500.
          timeoutMillis = Math.max(value, 1000);
     }

     /**
      * Returns the time-to-live value. Default: 128.
      *
      * @return the current time-to-live value. Range is expected to be 1 and above.
      */
     public int getTimeToLive() {
          return timeToLive;
     }

     /**
      * Sets the TTL
      *
      * @param value the value to set for the TTL; range enforced is 1 and above.
      */
     public void setTimeToLive(int value) {
          // Zero or negative values become 1.
          timeToLive = Math.max(value, 1);
     }
}
