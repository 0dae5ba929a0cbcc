package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

/**
 * The category sub-plan join: the screen is not part of this app; the name chosen for the new
 * sub-plan is kept here for the sub-plan screens.
 */
public class CtgCheckJoinActivity {

    /** Name of the sub-plan being created. */
    public static String projectName;
}
