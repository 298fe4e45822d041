/*
 * A person credited on an asset, with their role and name.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class Person implements Serializable {
    public String role;
    public String name;
}
