/*
 * Base for section adapter items: isHeader chooses header or row handling, and the no-argument
 * constructor makes a normal row with no header text.
 */
package com.obvavo.stillness.adapter;

/**
 * A list item that is either a section header (with its title) or a normal row.
 */
public abstract class SectionEntity {
    public boolean isHeader;
    public String header;

    public SectionEntity() {
    }

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }
}
