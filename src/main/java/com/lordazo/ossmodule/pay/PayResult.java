/*
 * Extracts the text between "resultStatus={" and the next closing brace.
 */
package com.lordazo.ossmodule.pay;

/**
 * Reads the status out of Alipay's result string "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    private String resultStatus;

    /**
     * For "resultStatus={9000};memo={}", from lands just after the opening brace, to lands at the
     * next closing brace, and resultStatus becomes "9000". Null input, a missing marker or a
     * missing closing brace leaves it null.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) return;
        String start = "resultStatus={";
        int from = rawResult.indexOf(start);
        if (from == -1) return;
        from += start.length();
        int to = rawResult.indexOf('}', from);
        if (to != -1) resultStatus = rawResult.substring(from, to);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
