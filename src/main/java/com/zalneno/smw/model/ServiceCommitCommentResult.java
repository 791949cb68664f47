package com.zalneno.smw.model;

public class ServiceCommitCommentResult {

}
