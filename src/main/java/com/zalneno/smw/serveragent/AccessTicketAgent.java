package com.zalneno.smw.serveragent;

import android.util.Log;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Agent for the SSO endpoint; responses are returned as plain parsed JSON, or null if the text is
 * not valid JSON.
 */
public class AccessTicketAgent extends BaseAgent {
    private class AccessTicketParser extends RequestHelper {
        @Override
        protected JSONObject parseResponse(String res, int flags) {
            JSONObject json = parseJson(res);

            return json;
        }
    }

    public AccessTicketAgent() {
        super();

        super.helper = new AccessTicketParser();
    }

    public void verifyAccessTicket(HashMap<String, Object> parameters, ObjectCallback callback) {
        // Service code "CW6031" is appended to the SSO base URL. With flags 1 and no ticket, the
        // default sign key and app id are used.
        String url = ServerConfig.getSsoUrl() + "CW6031";
        Log.d("ChangeGenderFragment", "reGetaccessTicket->mAccessTicketAgent.vertifyAccessticket->aaaa");
        postJson(url, parameters, callback, 1, null);
    }
}
