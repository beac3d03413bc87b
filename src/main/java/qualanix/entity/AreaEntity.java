/*
 * Plain bean with an area id and display name, both unchecked strings; MyAreaSpinnerAdapter shows
 * the name.
 */
package qualanix.entity;

/**
 * 地区(省): id 和名称.
 */
public class AreaEntity {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
