/*
 * Checks the password policy that the rules provider sets up: minimum length 6, character rules
 * for uppercase, lowercase and digits, no username inside the password and no whitespace. Failures
 * and hints are keyed by rule name, with CharacterRule split per character type. It also checks
 * that the encoder is BCrypt and that a passay RuleResult survives conversion to its DTO and back.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.model.I18nParameterDto;
import com.vaadin.snaplets.usermanager.model.I18nParameterType;
import com.vaadin.snaplets.usermanager.model.RuleResultDto;
import com.vaadin.snaplets.usermanager.service.PasswordRulesProvider;
import com.vaadin.snaplets.usermanager.service.PasswordService;
import com.vaadin.snaplets.usermanager.service.converter.RuleResultDtoToSerializableConverter;
import com.vaadin.snaplets.usermanager.service.converter.RuleResultSerializableToDtoConverter;

import org.junit.jupiter.api.Test;
import org.passay.PasswordData;
import org.passay.RuleResult;
import org.passay.RuleResultMetadata.CountCategory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

class PasswordServiceTest extends ServiceTestSupport {

  @Autowired
  PasswordService passwordService;

  @Autowired
  PasswordRulesProvider rulesProvider;

  @Autowired
  RuleResultSerializableToDtoConverter toDto;

  @Autowired
  RuleResultDtoToSerializableConverter toPassay;

  @Test
  void validationsListEachFailingRuleWithItsCodesAndParameters() {
    // "bob ab" has 6 characters, so length passes, and lowercase passes. It contains the username
    // and a space and lacks uppercase and digits, so four rules fail.
    var failures = passwordService.getRulesValidations("bob", "bob ab");
    assertThat(failures).containsOnlyKeys("CharacterRule.UpperCase", "CharacterRule.Digit",
        "UsernameRule", "WhitespaceRule");
    assertThat(failures.get("UsernameRule").getErrorCodes()).contains("ILLEGAL_USERNAME");
    assertThat(failures.get("UsernameRule").getParameters()).containsEntry("username", "bob");

    // Ab1 has every character type but only 3 characters, so only LengthRule fails.
    var tooShort = passwordService.getRulesValidations("bob", "Ab1");
    assertThat(tooShort).containsOnlyKeys("LengthRule");
    assertThat(tooShort.get("LengthRule").getParameters()).containsEntry("minimumLength", 6);

    // Secret12 passes: 8 characters, upper, lower and digits, no "bob" and no space.
    assertThat(passwordService.getRulesValidations("bob", "Secret12")).isEmpty();
  }

  @Test
  void hintsGiveAKeyAndParametersForEachRule() {
    var hints = passwordService.getRulesHints();
    assertThat(hints).containsOnlyKeys("LengthRule", "CharacterRule.UpperCase",
        "CharacterRule.LowerCase", "CharacterRule.Digit", "UsernameRule", "WhitespaceRule");
    assertThat(hints.get("LengthRule").getKey()).isEqualTo("snaplets.usermanager.passwordhint.length");
    // The length hint's only parameter is the minimum length as text.
    assertThat(hints.get("LengthRule").getParameters()).extracting(I18nParameterDto::getValue)
        .containsExactly("6");
    assertThat(hints.get("CharacterRule.UpperCase").getParameters())
        .extracting(I18nParameterDto::getValue).containsExactly("1", "uppercase");
    // The username hint's parameter is TRANSLATABLE, a key to translate before it is shown.
    assertThat(hints.get("UsernameRule").getParameters()).singleElement()
        .extracting(I18nParameterDto::getType).isEqualTo(I18nParameterType.TRANSLATABLE);
  }

  @Test
  void validatorAndEncoderApplyThePolicy() {
    assertThat(rulesProvider.getPasswordValidator().validate(new PasswordData("bob", "Secret12"))
        .isValid()).isTrue();
    // passwordEncoder is inherited from the test support.
    assertThat(passwordEncoder).isInstanceOf(BCryptPasswordEncoder.class);
  }

  @Test
  void ruleResultsSurviveTheRoundTripThroughTheirDto() {
    RuleResult result = rulesProvider.getPasswordValidator()
        .validate(new PasswordData("bob", "bob ab"));

    // Converts passay's result to the DTO and back. The result is then compared field by field,
    // since the two RuleResult objects are distinct.
    RuleResultDto dto = toDto.convert(result);
    RuleResult back = toPassay.convert(dto);

    assertThat(dto.isValid()).isFalse();
    assertThat(back.isValid()).isFalse();
    assertThat(back.getDetails()).hasSameSizeAs(result.getDetails());
    // Details are compared by index, so both converters must keep the detail order.
    for (int i = 0; i < result.getDetails().size(); i++) {
      assertThat(back.getDetails().get(i).getErrorCodes())
          .containsExactly(result.getDetails().get(i).getErrorCodes());
      assertThat(back.getDetails().get(i).getParameters())
          .isEqualTo(result.getDetails().get(i).getParameters());
    }
    // Metadata counts must match as well, including the Length category.
    assertThat(back.getMetadata().getCounts()).isEqualTo(result.getMetadata().getCounts())
        .containsKey(CountCategory.Length);
  }
}
