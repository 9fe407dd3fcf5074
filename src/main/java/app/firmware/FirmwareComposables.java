/*
 * Holds five static composable lambdas, each created once at class initialization by p0.b_2.c from
 * a fixed integer key, one content INSTANCE and false. Three of them wrap classes that render the
 * same uppercased cancel label.
 */
package app.firmware;

public final class FirmwareComposables {
    public static final p0.a_2 cancelButtonLambda = p0.b_2.c(1193948216, CancelButtonContent.INSTANCE, false);
    public static final p0.a_2 backIconLambda = p0.b_2.c(-1422542007, BackIconContent.INSTANCE, false);
    public static final p0.a_2 updateButtonLambda = p0.b_2.c(2096203621, UpdateButtonContent.INSTANCE, false);
    public static final p0.a_2 dismissButtonLambda = p0.b_2.c(1442897614, DialogCancelButtonContent.INSTANCE, false);
    public static final p0.a_2 cancelTextButtonLambda = p0.b_2.c(-1596874199, ScreenCancelButtonContent.INSTANCE, false);
}
