/*
 * Pairs a type string with an untyped value; value is declared as Object so whatever parses it can
 * store any structure, and a reader must check type before casting value.
 */
package com.talnetec.immc.ui.teaching.model.typedata;

import com.talnetec.immc.model.BaseModel;

/**
 * 课程消息的附加数据: type说明value的种类(如common_card), value由TCourseMessageTypeDataDeserializer解析
 */
public class TCourseMessageTypeData extends BaseModel {
    private String type;

    private Object value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
