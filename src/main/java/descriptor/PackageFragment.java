/*
 * Named package fragment that lists its child symbols in order.
 */
package descriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PackageFragment extends Named {

    @NotNull
    List<Named> getChildren();

}
