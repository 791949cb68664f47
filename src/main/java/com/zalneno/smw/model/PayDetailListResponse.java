package com.zalneno.smw.model;

public class PayDetailListResponse {
public static class PayServiceModel {}
}
