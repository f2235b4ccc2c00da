package com.pelrivik.habit.model.Common;

/**
 * One row of the Event table, plus the category colour and the day's progress filled in by the
 * screens.
 */
public class EventData {
    public int eventID;
    public int categoryID;
    public String eventName;
    public int eventType;
    public String startDate;
    public String endDate;
    public String eventTime;
    public String memo;
    public int repeatNum;
    public int alarmFlag;
    public int eventOrder;
    public String createDate;
    public String deleteDate;
    /**
     * Java defaults these two to 0 until a screen sets them.
     */
    public int categoryColor;
    public int progress;
}
