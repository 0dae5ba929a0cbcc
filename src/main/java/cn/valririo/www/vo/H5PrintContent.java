/*
 * Wraps a single content string behind a getter and setter, with no processing.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class H5PrintContent implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
