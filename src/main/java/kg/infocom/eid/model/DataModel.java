/*
 * A label and its value for one result row, as DataAdapter renders it. Both are fixed in the
 * constructor and either may be null.
 */
package kg.infocom.eid.model;

/**
 * One row of a result list: the field's label and its value.
 */
public class DataModel {

    private String name;
    private String value;

    public DataModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
