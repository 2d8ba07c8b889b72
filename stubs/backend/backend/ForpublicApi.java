// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone).
package backend;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            default -> null;
        };
    }
}
