/*
 * Gson envelope of a server reply: result and status text, plain and language-specific messages,
 * update-dialog texts and licence, with the payload under DATA typed by T.
 */
package com.welratec.btrackdriver.remote;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("RESULT")
    public String result;
    @SerializedName("MSG")
    public String message;
    @SerializedName("LNGCODE")
    public String lngCode;
    @SerializedName("LNGMSG")
    public String lngMessage;
    @SerializedName("title")
    public String title;
    @SerializedName("updatetext")
    public String updateBtnText;
    @SerializedName("exittext")
    public String exitBtnText;
    @SerializedName("STATUS")
    public String Status;

    @SerializedName("LICENCE")
    public String licence;

    /**
     * Gson can fill T as a real type only when the full generic type is given, for example through
     * a TypeToken.
     */
    @SerializedName("DATA")
    public T data;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getLicence() {
        return licence;
    }




    /**
     * One concrete payload type, used as ApiResponse<ApiResponse.DATA>, whose PASSWORD and
     * PARENT_ID keys both arrive as strings.
     */
    public static class DATA
    {

        @SerializedName("PASSWORD")
        public String PASSWORD;
        @SerializedName("PARENT_ID")
        public String PARENT_ID;

        public String getPASSWORD() {
            return PASSWORD;
        }

        public void setPASSWORD(String PASSWORD) {
            this.PASSWORD = PASSWORD;
        }

        public String getPARENT_ID() {
            return PARENT_ID;
        }

        public void setPARENT_ID(String PARENT_ID) {
            this.PARENT_ID = PARENT_ID;
        }

    }



}
