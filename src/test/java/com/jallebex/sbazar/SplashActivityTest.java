/*
 * Checks that the splash screen opens login when no sign-in is saved, the employee home for a
 * saved U sign-in and the admin home for a saved A sign-in.
 */
package com.jallebex.sbazar;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void routesByTheSavedSignIn() {
        start(SplashActivity.class);
        next(LoginActivity.class);
        signedIn("U", "9000000002", "Ravi Kumar", "EMP0000001");
        start(SplashActivity.class);
        next(UserActivity.class);
        signedIn("A", "9000000001", "Asha Admin", "ADM0000001");
        start(SplashActivity.class);
        next(AdminActivity.class);
    }
}
