/*
 * Tests how ViewSecurityService stores views by path and how it works out which views a set of
 * authorities may see under the stored access rules. Views come from the view helper of
 * AccessRuleServiceTest. Every rule is deleted before each test, so rules left by other tests
 * cannot change which views are allowed.
 */
package com.vaadin.snaplets.usermanager;

import static com.vaadin.snaplets.usermanager.AccessRuleServiceTest.view;
import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.RuleType;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;
import com.vaadin.snaplets.usermanager.service.AccessRuleService;
import com.vaadin.snaplets.usermanager.service.ViewSecurityService;
import com.vaadin.snaplets.usermanager.util.RuleUtils;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ViewSecurityServiceTest extends ServiceTestSupport {

  @Autowired
  ViewSecurityService viewService;

  @Autowired
  AccessRuleService ruleService;

  @BeforeEach
  void deleteAllRules() {
    ruleService.findAll().forEach(ruleService::delete);
  }

  private List<String> pathsOf(List<ViewSecurityDto> views) {
    return views.stream().map(ViewSecurityDto::getViewPath).toList();
  }

  @Test
  void viewsAreSavedUpdatedFoundAndDeleted() {
    ViewSecurityDto view = view("/views/old");
    view.setId(viewService.save(view));
    assertThat(viewService.findByViewPath("/views/old").orElseThrow().getId())
        .isEqualTo(view.getId());

    // update keeps the view's id and changes its path, so the view moves instead of being added
    // twice, and the old path no longer finds it.
    view.setViewPath("/views/new");
    viewService.update(view);
    assertThat(viewService.findByViewPath("/views/old")).isEmpty();
    assertThat(pathsOf(viewService.findAll())).contains("/views/new");

    viewService.delete(view);
    assertThat(viewService.findByViewPath("/views/new")).isEmpty();
  }

  @Test
  void allowedViewsLeaveOutViewsThatAnAffectingRuleRefuses() {
    AuthorityDto barred = newAuthority("VIEWS_BARRED");
    // This rule names one view directly and has no type or pattern, so it bars the authority from
    // that view alone.
    ruleService.save(AccessRuleDto.builder().priority(1).specificViews(Set.of(view("/views/listed")))
        .disalowedAuthorities(Set.of(barred)).build());
    // The ENDS_WITH pattern is converted with a literal dot, so "/views/a.secret" matches but
    // "/views/asecret" does not.
    ruleService.save(AccessRuleDto.builder().priority(2).type(RuleType.ENDS_WITH)
        .urlRegexPattern(RuleUtils.ruleToRegex(".secret", RuleType.ENDS_WITH))
        .disalowedAuthorities(Set.of(barred)).build());
    for (String path : List.of("/views/open", "/views/a.secret", "/views/asecret")) {
      viewService.save(view(path));
    }

    // The barred authority loses the listed view and the .secret view but keeps the other two.
    assertThat(pathsOf(viewService.calculateAllowedViewsByAccessRules(Set.of(barred))))
        .contains("/views/open", "/views/asecret")
        .doesNotContain("/views/listed", "/views/a.secret");
    // With no authorities, neither rule refuses anything, so both views come back.
    assertThat(pathsOf(viewService.calculateAllowedViewsByAccessRules(Set.of())))
        .contains("/views/listed", "/views/a.secret");
  }
}
