package com.oblato.authpoint.view.component.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblato.authpoint.model.TextLengthStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValidatorThresholdTest {

    @Test
    public void pinNeedsFourCharactersAndPukEight() {
        assertFalse(new PinLengthValidator(null).isValid("123"));
        assertTrue(new PinLengthValidator(null).isValid("1234"));
        assertFalse(new PasswordLengthValidator(null).isValid("1234567"));
        assertTrue(new PasswordLengthValidator(null).isValid("12345678"));
    }

    @Test
    public void seedNeedsTwoCharactersAndAnEmptySeedIsReportedApart() {
        List<Object> reports = new ArrayList<>();
        TextLengthValidator seed = new TextLengthValidator(new ValidationListener() {
            @Override
            public void onValid() {
                reports.add("valid");
            }

            @Override
            public void showError(TextLengthStatus error) {
                reports.add(error);
            }
        });
        seed.validate("");
        seed.validate("a");
        seed.validate("ab");
        assertEquals(Arrays.asList(TextLengthStatus.TEXT_EMPTY, TextLengthStatus.TEXT_LENGTH, "valid"), reports);
    }
}
