/*
 * Replacement for the runtime-permission helper's callback (that library is not served here).
 */
package f.b.a;

import java.util.List;

public interface e_2 {
    /** The granted permissions; all is true when every asked one is granted. */
    void a(List<String> permissions, boolean all);

    /** The denied permissions; never is true when the system will not ask again. */
    void b(List<String> permissions, boolean never);
}
