/*
 * Models one notification message, with its title, content, type and date, and the paged reply
 * that lists messages: MessageList holds a Data, which holds the rows.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {

    private String title;
    /**
     * isDel is a boxed Integer and stays null when absent. Unboxing it to int before a null check
     * throws.
     */
    private Integer isDel;
    private String content;
    private String createDate;
    /**
     * The two ids are boxed Longs. Their accessors keep the lowercase t straight after get or set,
     * as in gettMsgId and settMId.
     */
    private Long tMsgId;
    private String memo;
    private Long tMId;
    /**
     * msgType and createDate are raw strings; nothing here checks or converts them.
     */
    private String msgType;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public String getMemo() {
        return memo;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public Long gettMId() {
        return tMId;
    }

    public Long gettMsgId() {
        return tMsgId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void settMId(Long tMId) {
        this.tMId = tMId;
    }

    public void settMsgId(Long tMsgId) {
        this.tMsgId = tMsgId;
    }

    public class MessageList extends BaseResponse {
        /**
         * Declared with the qualified name MessageBean.Data, but this is the same inner Data class
         * that the getter and setter use.
         */
        private MessageBean.Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    /**
     * One page of messages. rows is null until it is set, and pageCounts and total default to 0.
     */
    public class Data {
        private int pageCounts;
        private List<MessageBean> rows;
        private int total;

        public int getPageCounts() {
            return pageCounts;
        }

        public List<MessageBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public void setPageCounts(int pageCounts) {
            this.pageCounts = pageCounts;
        }

        public void setRows(List<MessageBean> rows) {
            this.rows = rows;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
