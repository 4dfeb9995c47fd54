// Stand-in for Realm's RealmObject: rows returned by queries are the stored ones, and deleteFromRealm removes them.
package io.realm;

public abstract class RealmObject {
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().delete(this);
    }
}
