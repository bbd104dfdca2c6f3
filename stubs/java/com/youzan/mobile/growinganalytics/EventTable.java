// Stand-in for the Youzan growing-analytics SDK's tables: the one that keeps the events.
package com.youzan.mobile.growinganalytics;

public enum EventTable {
    EVENTS("events");

    private final String tableName;

    EventTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
