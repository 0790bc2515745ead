// Stand-in for the mintable class ScheduleEntity: one entry of the time table (day column, "HH:mm" start and end,
// colours as "#RRGGBB" or "#AARRGGBB").
package com.islandparadise14.mintable.model;

public class ScheduleEntity {

    private final int originId;
    private final String scheduleName;
    private final String roomInfo;
    private final int scheduleDay;
    private final String startTime;
    private final String endTime;
    private final String backgroundColor;
    private final String textColor;

    public ScheduleEntity(int originId, String scheduleName, String roomInfo, int scheduleDay, String startTime,
                          String endTime, String backgroundColor, String textColor) {
        this.originId = originId;
        this.scheduleName = scheduleName;
        this.roomInfo = roomInfo;
        this.scheduleDay = scheduleDay;
        this.startTime = startTime;
        this.endTime = endTime;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public int getOriginId() { return originId; }
    public String getScheduleName() { return scheduleName; }
    public String getRoomInfo() { return roomInfo; }
    public int getScheduleDay() { return scheduleDay; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getTextColor() { return textColor; }
}
