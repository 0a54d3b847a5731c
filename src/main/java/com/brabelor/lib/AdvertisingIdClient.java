/*
 * Empty holder type whose nested AdInfo has no members.
 */
package com.brabelor.lib;

/** 광고 아이디: Utils가 AdInfo 형의 필드만 둔다 */
public class AdvertisingIdClient {

    public static final class AdInfo {
    }
}
