package com.obverix.dotit.carthageland.models;

/**
 * Reply of APIInterface.useVoucher. The outcome is in code ("200" or "400"); on "400" the reason
 * is in message.message.
 */
public class UseVoucherResponse {

    private String code;
    private String response;
    private VoucherMessage message;

    public String getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public VoucherMessage getMessage() {
        return message;
    }

    public static class VoucherMessage {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
