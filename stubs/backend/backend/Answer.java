// Stand-in of the LoveBump backend for tests and the phone: one answer, sent as {"status": "...", "data": ..., ...top}
// (a few endpoints also send keys beside data, e.g. the message counts and the sign-in days).
package backend;

import java.util.Map;

record Answer(String status, Object data, Map<String, Object> top) {
    Answer(String status, Object data) {
        this(status, data, null);
    }

    static Answer ok(Object data) {
        return new Answer("1", data);
    }

    static Answer no(Object data) {
        return new Answer("0", data);
    }
}
