/*
 * The getPackages answer carries the common result, a list of strings in data and packageNum as
 * text.
 */
package com.brabelor.http.api;

import java.util.List;

public class ResGetPackages extends BaseResult {
    private List<String> data;
    private String packageNum;

    public List<String> getData() {
        return data;
    }

    public String getPackageNum() {
        return packageNum;
    }
}
