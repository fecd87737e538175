/*
 * Defines a fixed password policy of six passay rules and exposes it in two ways.
 * getRulesValidations runs each rule on a username and password pair and maps every failing rule
 * to a DTO through the injected converter. getRulesHints turns every rule into a translation key
 * plus parameters for display. Both walk the rules of a freshly built validator and use the same
 * keys, so a failure entry and its hint can be matched. A BCrypt password encoder bean is also
 * contributed here.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.exception.ServiceException;
import com.vaadin.snaplets.usermanager.model.I18nParameterDto;
import com.vaadin.snaplets.usermanager.model.I18nParameterType;
import com.vaadin.snaplets.usermanager.model.RuleResultDetailDto;
import com.vaadin.snaplets.usermanager.model.TranslationMetadataDto;
import com.vaadin.snaplets.usermanager.service.converter.RuleResultDetailSerializableToDtoConverter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.passay.AllowedCharacterRule;
import org.passay.AllowedRegexRule;
import org.passay.CharacterOccurrencesRule;
import org.passay.CharacterRule;
import org.passay.DictionaryRule;
import org.passay.DictionarySubstringRule;
import org.passay.EnglishCharacterData;
import org.passay.IllegalCharacterRule;
import org.passay.IllegalRegexRule;
import org.passay.IllegalSequenceRule;
import org.passay.LengthRule;
import org.passay.MatchBehavior;
import org.passay.NumberRangeRule;
import org.passay.PasswordData;
import org.passay.PasswordValidator;
import org.passay.RepeatCharacterRegexRule;
import org.passay.RepeatCharactersRule;
import org.passay.Rule;
import org.passay.RuleResult;
import org.passay.RuleResultDetail;
import org.passay.UsernameRule;
import org.passay.WhitespaceRule;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Builds the password policy and reports, per rule, which checks failed and what hint to show.
 * Both result maps are keyed by the rule's simple class name, followed for a CharacterRule by its
 * character data, e.g. "CharacterRule.UpperCase".
 */
@Service
public class PasswordServiceImpl implements PasswordService, PasswordRulesProvider {

  /**
   * Turns passay's RuleResultDetail into the DTO stored as a value in the validation map.
   */
  private final RuleResultDetailSerializableToDtoConverter rrdToDtoConverter;

  @Autowired
  public PasswordServiceImpl(RuleResultDetailSerializableToDtoConverter rrdToDtoConverter) {
    this.rrdToDtoConverter = rrdToDtoConverter;
  }

  /**
   * Registered only when the context has no other PasswordEncoder bean; BCrypt salts each hash, so
   * encoding the same password twice gives different strings and checks have to go through
   * matches.
   */
  @Bean
  @ConditionalOnMissingBean
  public PasswordEncoder passwordEncoder() {
    return new BCryptPasswordEncoder();
  }

  @Override
  public PasswordValidator getPasswordValidator() {
    // Policy: 6 to 30 characters, at least one uppercase letter, one lowercase letter and one
    // digit, no username inside the password and no whitespace. Each call builds a new validator,
    // so a change here reaches both validation and hints, and any rule type added here needs a
    // matching branch in getRulesHints or that method throws.
    return new PasswordValidator(new LengthRule(6, 30), new CharacterRule(EnglishCharacterData.UpperCase, 1),
        new CharacterRule(EnglishCharacterData.LowerCase, 1), new CharacterRule(EnglishCharacterData.Digit, 1),
        new UsernameRule(), new WhitespaceRule());
  }

  @Override
  public HashMap<String, RuleResultDetailDto> getRulesValidations(String username, String password) {
    HashMap<String, RuleResultDetailDto> invalidRules = new HashMap<>();

    List<? extends Rule> passwordRules = this.getPasswordValidator().getRules();

    for (Rule rule : passwordRules) {
      // A new PasswordData per rule carries the username, which only UsernameRule reads. Rules are
      // checked independently: "abc" fails LengthRule, CharacterRule.UpperCase and
      // CharacterRule.Digit, giving three entries, while a password passing every rule yields an
      // empty map.
      RuleResult rr = rule.validate(new PasswordData(username, password));
      if (!rr.isValid()) {
        // Only the first detail of a failed rule is kept.
        invalidRules.put(getRuleKey(rule), rrdToDtoConverter.convert(rr.getDetails().get(0)));
      }
    }
    return invalidRules;
  }

  @Override
  public HashMap<String, TranslationMetadataDto> getRulesHints() {
    HashMap<String, TranslationMetadataDto> ret = new HashMap<>();
    // Dispatches on the concrete rule type. With the current policy only the LengthRule,
    // CharacterRule, UsernameRule and WhitespaceRule branches are reached.
    getPasswordValidator().getRules().forEach(r -> {
      if (r instanceof DictionaryRule dictionaryRule) {
        ret.put(dictionaryRule.getClass().getSimpleName(),
            new TranslationMetadataDto("snaplets.usermanager.passwordhint.dictionary"));
      } else if (r instanceof DictionarySubstringRule dictionarySubstringRule) {
        ret.put(dictionarySubstringRule.getClass().getSimpleName(),
            new TranslationMetadataDto("snaplets.usermanager.passwordhint.dictionarysubstring"));
      } else if (r instanceof AllowedCharacterRule allowedCharacterRule) {
        ArrayList<I18nParameterDto> args = new ArrayList<>();
        args.add(getMatchBehaviorI18nParameter(allowedCharacterRule.getMatchBehavior(),false));
        // The allowed characters go into the hint as one string built from the rule's char array.
        args.add(new I18nParameterDto(new String(allowedCharacterRule.getAllowedCharacters())));
        ret.put(allowedCharacterRule.getClass().getSimpleName(),
            new TranslationMetadataDto("snaplets.usermanager.passwordhint.allowedcharacter", args));
      } else if (r instanceof AllowedRegexRule allowedRegexRule) {
        ret.put(allowedRegexRule.getClass().getSimpleName(), new TranslationMetadataDto(
            "snaplets.usermanager.passwordhint.allowedregex", allowedRegexRule.getPattern().toString()));
      } else if (r instanceof CharacterOccurrencesRule characterOccurrencesRule) {
        try {
          // The maximum count is read from the rule's private field by reflection. If that field
          // is missing or inaccessible in the passay version on the classpath, the failure
          // surfaces as an IllegalStateException.
          Field maxOccurencesField = CharacterOccurrencesRule.class.getDeclaredField("maxOccurrences");
          maxOccurencesField.setAccessible(true);
          int maxOccurences = maxOccurencesField.getInt(characterOccurrencesRule);
          ret.put(characterOccurrencesRule.getClass().getSimpleName(), new TranslationMetadataDto(
              "snaplets.usermanager.passwordhint.characteroccurrences", maxOccurences));
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      } else if (r instanceof CharacterRule characterRule) {
        // Uses getRuleKey because the three CharacterRule instances would otherwise overwrite one
        // another under the same simple class name.
        ret.put(getRuleKey(characterRule), getCharacterRuleHint(characterRule));
      } else if (r instanceof IllegalCharacterRule illegalCharacterRule) {
        List<I18nParameterDto> args = new ArrayList<>();
        args.add(getMatchBehaviorI18nParameter(illegalCharacterRule.getMatchBehavior(),false));
        args.add(new I18nParameterDto(new String(illegalCharacterRule.getIllegalCharacters())));
        ret.put(illegalCharacterRule.getClass().getSimpleName(), new TranslationMetadataDto(
            "snaplets.usermanager.passwordhint.illegalcharacter", args));
      } else if (r instanceof IllegalRegexRule illegalRegexRule) {
        ret.put(illegalRegexRule.getClass().getSimpleName(), new TranslationMetadataDto(
            "snaplets.usermanager.passwordhint.illegalregex", illegalRegexRule.getPattern().toString()));
      } else if (r instanceof RepeatCharacterRegexRule repeatCharacterRegexRule) {
        ret.put(repeatCharacterRegexRule.getClass().getSimpleName(), new TranslationMetadataDto(
            "snaplets.usermanager.passwordhint.repeatcharacterregex", repeatCharacterRegexRule.getSequenceLength()));
      } else if (r instanceof IllegalSequenceRule illegalSequenceRule) {
        ret.put(illegalSequenceRule.getClass().getSimpleName(), new TranslationMetadataDto(
            "snaplets.usermanager.passwordhint.illegalsequence", illegalSequenceRule.getSequenceData().toString()));
      } else if (r instanceof LengthRule lengthRule) {
        // Only the minimum is passed, so for LengthRule(6, 30) the hint parameter is 6 and the
        // maximum of 30 is not shown.
        ret.put(lengthRule.getClass().getSimpleName(),
            new TranslationMetadataDto("snaplets.usermanager.passwordhint.length", lengthRule.getMinimumLength()));
      } else if (r instanceof NumberRangeRule numberRangeRule) {
        List<I18nParameterDto> args = new ArrayList<>();
        args.add(getMatchBehaviorI18nParameter(numberRangeRule.getMatchBehavior(),false));
        args.add(new I18nParameterDto(String.valueOf(numberRangeRule.getLowerRange())));
        args.add(new I18nParameterDto(String.valueOf(numberRangeRule.getUpperRange())));
        ret.put(numberRangeRule.getClass().getSimpleName(),
            new TranslationMetadataDto("Password must not %s a number in the range %d to %d",
                args));
      } else if (r instanceof RepeatCharactersRule repeatCharactersRule) {
        // repeatcharacters
        try {
          // Both values are read from private fields by reflection, with the same
          // IllegalStateException wrapping on failure as above.
          Field sequenceLength = RepeatCharactersRule.class.getDeclaredField("sequenceLength");
          Field sequenceCount = RepeatCharactersRule.class.getDeclaredField("sequenceCount");
          sequenceLength.setAccessible(true);
          sequenceCount.setAccessible(true);
          int len = sequenceLength.getInt(repeatCharactersRule);
          int count = sequenceCount.getInt(repeatCharactersRule);

          List<I18nParameterDto> args = new ArrayList<>();
          // Parameters are ordered count first, then length, so the translation's placeholders
          // must follow that order.
          args.add(new I18nParameterDto(String.valueOf(count)));
          args.add(new I18nParameterDto(String.valueOf(len)));
          ret.put(repeatCharactersRule.getClass().getSimpleName(),
              new TranslationMetadataDto("snaplets.usermanager.passwordhint.repeatcharacters", args));
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      } else if (r instanceof UsernameRule usernameRule) {
        try {
          // The match behavior is read reflectively from the private field and then mapped to a
          // contain/contains translatable parameter.
          Field matchBehaviorField = UsernameRule.class.getDeclaredField("matchBehavior");
          matchBehaviorField.setAccessible(true);
          MatchBehavior matchBehavior = (MatchBehavior) matchBehaviorField.get(usernameRule);
          ret.put(usernameRule.getClass().getSimpleName(),
              new TranslationMetadataDto("snaplets.usermanager.passwordhint.username", getMatchBehaviorI18nParameter(matchBehavior,false)));
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      } else if (r instanceof WhitespaceRule whitespaceRule) {
        ret.put(whitespaceRule.getClass().getSimpleName(),
            new TranslationMetadataDto("snaplets.usermanager.passwordhint.whitespace", getMatchBehaviorI18nParameter(whitespaceRule.getMatchBehavior(), false)));
      } else {
        // Thrown out of the forEach for any rule type without a branch, so the whole call fails
        // rather than just that entry.
        throw new ServiceException("Rule type not found");
      }
    });
    return ret;
  }

  /**
   * The key of a rule's entry in both maps: the three CharacterRule instances differ by their
   * character data.
   */
  private String getRuleKey(Rule rule) {
    return rule instanceof CharacterRule characterRule
        ? rule.getClass().getSimpleName() + "." + characterRule.getCharacterData()
        : rule.getClass().getSimpleName();
  }

  /**
   * Example: CharacterRule(Digit, 1) gives parameters "1" and "digit" under the singular key
   * ...character. With 2 required characters it gives "2", "digit" and "s" under the plural key
   * ...characters.
   */
  private TranslationMetadataDto getCharacterRuleHint(CharacterRule rule) {
    List<I18nParameterDto> args = new ArrayList<>();
    args.add(new I18nParameterDto(String.valueOf(rule.getNumberOfCharacters())));
    args.add(new I18nParameterDto(rule.getCharacterData().toString().toLowerCase()));
    if(rule.getNumberOfCharacters() > 1) {
      args.add(new I18nParameterDto("s"));
      return new TranslationMetadataDto("snaplets.usermanager.passwordhint.characters", args);
    } else {
      return new TranslationMetadataDto("snaplets.usermanager.passwordhint.character", args);
    }
  }
  
  /**
   * Returns a parameter typed TRANSLATABLE, so its value is a message key to translate rather than
   * literal text. Only Contains with plural false selects the contain key; every other behavior,
   * and plural true, selects contains. All call sites here pass false.
   */
  private I18nParameterDto getMatchBehaviorI18nParameter(MatchBehavior mb, boolean plural) {
    if(mb.equals(MatchBehavior.Contains) && !plural) {
      return new I18nParameterDto("snaplets.usermanager.passwordhint.contain", I18nParameterType.TRANSLATABLE);
    } else {
      return new I18nParameterDto("snaplets.usermanager.passwordhint.contains", I18nParameterType.TRANSLATABLE);
    }
  }

}
