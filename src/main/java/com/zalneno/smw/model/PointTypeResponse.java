package com.zalneno.smw.model;

public class PointTypeResponse {

}
