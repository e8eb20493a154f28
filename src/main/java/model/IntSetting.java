/*
 * Holds one row of the settings table as SettingsDatabase reads and writes it.
 */
package model;

/**
 * A stored setting with an integer value.
 */
public class IntSetting {
    private int id;
    private String name;
    /**
     * Boxed, so the value stays null until it is set.
     */
    private Integer value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
