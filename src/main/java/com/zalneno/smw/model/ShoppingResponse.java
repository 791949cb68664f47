package com.zalneno.smw.model;

public class ShoppingResponse {
public static class ShoppingModel {}
}
