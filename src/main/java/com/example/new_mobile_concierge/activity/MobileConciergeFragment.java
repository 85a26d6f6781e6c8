/*
 * Declares an empty class with no fields or methods.
 */
package com.example.new_mobile_concierge.activity;

public class MobileConciergeFragment {
}
