// Stand-in for the Torravio platform's Record: a numbered row of a Table, holding Fields by name.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer number;
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public Record() {
        this(0);
    }

    public Record(int number) {
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Field findFieldByName(String name) {
        return fields.get(name);
    }

    public Field findFieldByNameCreate(String name) {
        return fields.computeIfAbsent(name, Field::new);
    }

    public void addField(Field field) {
        fields.put(field.getName(), field);
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    public Record cloneMe() {
        Record copy = new Record(number);
        for (Field field : fields.values()) {
            copy.addField(field.cloneMe());
        }
        return copy;
    }
}
