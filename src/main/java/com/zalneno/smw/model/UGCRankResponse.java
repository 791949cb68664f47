package com.zalneno.smw.model;

public class UGCRankResponse {

}
