package com.app.im.bean;

import java.util.List;

/**
 * One page of offline messages (msg/offlineMsg): the messages, newest first, the total still
 * waiting and the batch number to confirm.
 */
public class OfflineMessageBean {

    private List<OfflineBean> data;

    private int total;

    private String batchNo;

    public List<OfflineBean> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public String getBatchNo() {
        return batchNo;
    }

    /**
     * A stored message as the server keeps it; body is the message body object (or its JSON text).
     */
    public static class OfflineBean {
        private String id;
        private String original_id;
        private String time;
        private String type;
        private String fromId;
        private String toId;
        private String ope;
        private int isPrivate;
        private String status;
        private Object body;

        public String getId() {
            return id;
        }

        public String getOriginal_id() {
            return original_id;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getFromId() {
            return fromId;
        }

        public String getToId() {
            return toId;
        }

        public String getOpe() {
            return ope;
        }

        public int getIsPrivate() {
            return isPrivate;
        }

        public String getStatus() {
            return status;
        }

        public Object getBody() {
            return body;
        }
    }
}
