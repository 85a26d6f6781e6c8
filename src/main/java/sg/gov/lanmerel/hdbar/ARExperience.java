package sg.gov.lanmerel.hdbar;

enum ARExperience {

    /**
     * PORTAL and OBJECT both get horizontal planes with HDR light estimation.
     */
    PORTAL,
    OBJECT,
    //Render an image which can use for attach to image recognition
    IMAGE,
    //Render an object which can use to attach to the wall
    VERTICAL_OBJECT,
}
