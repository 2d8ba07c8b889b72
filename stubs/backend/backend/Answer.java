// Stand-in of the LoveBump backend for tests and the phone: one answer, sent as {"status": "...", "data": ...}.
package backend;

record Answer(String status, Object data) {
    static Answer ok(Object data) {
        return new Answer("1", data);
    }

    static Answer no(Object data) {
        return new Answer("0", data);
    }
}
