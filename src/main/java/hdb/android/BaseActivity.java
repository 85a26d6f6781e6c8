/*
 * Empty class with no members and no behaviour of its own.
 */
package hdb.android;

public class BaseActivity {
}
