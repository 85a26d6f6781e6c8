/*
 * Maps each category code, CT6501 through CT6518, to a display name, with one public static String
 * per code assigned when the class loads. The fields are not final, so any code can reassign a
 * name at runtime, and every later reader sees the change.
 */
package com.example.mapservices.model;

public class ShopsCategory {
    public static String CT6501="Beauty";
    public static String CT6502="Business";
    public static String CT6503="Cake Shop";
    public static String CT6504="Dining";
    public static String CT6505="Entertainment & Leisure";
    public static String CT6506="Fashion & Accessories";
    public static String CT6507="Finance";
    public static String CT6508="Food Products";
    public static String CT6509="Religion";
    public static String CT6510="Groceries";
    public static String CT6511="Health & Fitness";
    public static String CT6512="Hobbies & Interests";
    public static String CT6513="Others";
    public static String CT6514="Home";
    public static String CT6515="Pets";
    public static String CT6516="Schools & Centres";
    public static String CT6517="Shopping";
    public static String CT6518="Travel & Tourism";

}
