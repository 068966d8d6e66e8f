/*
 * Reads, adds to and drops the older SDK's events table. Each row is returned as an EventInfo with
 * its id, event id, name, JSON text and timestamp.
 */
package com.dc.angry.api.service.helper;

import java.util.List;

/**
 * The events table kept by the older SDK.
 */
public interface IEventDaoHelper {

    class EventInfo {
        public int id;
        public String eventId;
        public String eventName;
        public String jsonStr;
        public String timeStamp;
    }

    List<EventInfo> getAllData();

    void insertData(String eventId, String eventName, String jsonStr, String timeStamp);

    void deleteTable();
}
