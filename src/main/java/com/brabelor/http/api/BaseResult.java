/*
 * Gson fills these four fields by name from every answer; the typed answers extend this class, so
 * one check of result and resultCode serves every call.
 */
package com.brabelor.http.api;

/** 모든 AdSync API 응답의 공통 결과 */
public class BaseResult {
    private boolean result;
    private int resultCode;
    private String resultMesg;
    private int resultOpen;

    public boolean getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMesg() {
        return resultMesg;
    }

    public int getResultOpen() {
        return resultOpen;
    }
}
