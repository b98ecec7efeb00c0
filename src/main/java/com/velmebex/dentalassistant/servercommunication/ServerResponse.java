/*
 * Callback through which server code hands back the reply text as one string.
 */
package com.velmebex.dentalassistant.servercommunication;

public interface ServerResponse {
    void GetServerRespond(String respond);
}
