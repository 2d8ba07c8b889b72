// Stand-in of the LoveBump backend for tests and the phone: the g=Api remote switch (Api/Home/lovebump), a licence-style
// check that stays in force: it always refuses (status "1" with a message), so the app shows its exit dialog.
package backend;

final class ApiSwitch {
    private ApiSwitch() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Home/lovebump" -> Answer.ok("该版本已停止服务，请联系开发者");
            default -> null;
        };
    }
}
