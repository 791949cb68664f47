package com.zalneno.smw.model;

public class VoiceAnswerList {

}
