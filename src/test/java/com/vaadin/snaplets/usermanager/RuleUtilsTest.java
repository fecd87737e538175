/*
 * Checks how RuleUtils converts a rule's plain pattern into the regex stored on an AccessRuleDto
 * and back, using ViewSecurityDto.isAffectedByRule to see which paths a converted rule matches.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.RuleType;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;
import com.vaadin.snaplets.usermanager.util.RuleUtils;

import org.junit.jupiter.api.Test;

class RuleUtilsTest {

  /**
   * Builds a rule that holds only its type and the converted regex, and asks whether a view at the
   * given path is affected by it.
   */
  private boolean affects(String pattern, RuleType type, String path) {
    AccessRuleDto rule = AccessRuleDto.builder().type(type)
        .urlRegexPattern(RuleUtils.ruleToRegex(pattern, type)).build();
    return ViewSecurityDto.builder().viewPath(path).build().isAffectedByRule(rule);
  }

  @Test
  void patternsMatchTheirLiteralTextInTheirPlace() {
    assertThat(affects("a.b", RuleType.CONTAINS, "/x/a.b/y")).isTrue();
    // Fails because the dot of a CONTAINS pattern is matched literally, not as any character.
    assertThat(affects("a.b", RuleType.CONTAINS, "/x/axb/y")).isFalse();
    assertThat(affects("/admin", RuleType.STARTS_WITH, "/admin/users")).isTrue();
    assertThat(affects("/admin", RuleType.STARTS_WITH, "/x/admin")).isFalse();
    assertThat(affects(".html", RuleType.ENDS_WITH, "/page.html")).isTrue();
    assertThat(affects(".html", RuleType.ENDS_WITH, "/page.html/x")).isFalse();
    // A REGEX pattern is used as written, so ".*" matches any remainder of the path.
    assertThat(affects("/page.*", RuleType.REGEX, "/page/one")).isTrue();
  }

  @Test
  void regexToRuleGivesTheOriginalPatternBack() {
    // The round trip must return the same text for every type, including REGEX and SIMPLE, whose
    // regex the two lines below show is the pattern unchanged.
    for (RuleType type : RuleType.values()) {
      String regex = RuleUtils.ruleToRegex("/a.b*", type);
      assertThat(RuleUtils.regexToRule(regex, type)).isEqualTo("/a.b*");
    }
    assertThat(RuleUtils.ruleToRegex("/a.b*", RuleType.REGEX)).isEqualTo("/a.b*");
    assertThat(RuleUtils.ruleToRegex("/a.b*", RuleType.SIMPLE)).isEqualTo("/a.b*");
  }
}
