package com.obverix.dotit.carthageland.models;

/**
 * A product code with the number of items asked for.
 */
public class Code {

    private String code;
    private int number;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
