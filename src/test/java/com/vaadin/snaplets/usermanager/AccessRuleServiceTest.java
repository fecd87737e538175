/*
 * Exercises the access rule service and its DAO through the Spring context. Saving inserts a rule
 * at its priority and keeps priorities a gapless 1..n sequence, and update and delete renumber
 * rules and remove views that no other rule lists. Moves reorder rules, and an access check
 * follows the first rule by priority that affects a view. Each test starts with no rules because
 * deleteAllRules runs first. A few tests call the DAO directly inside a TransactionTemplate.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.dao.AccessRuleDao;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.RuleType;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;
import com.vaadin.snaplets.usermanager.service.AccessRuleService;
import com.vaadin.snaplets.usermanager.service.ViewSecurityService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

class AccessRuleServiceTest extends ServiceTestSupport {

  @Autowired
  AccessRuleService ruleService;

  @Autowired
  ViewSecurityService viewService;

  @Autowired
  AccessRuleDao ruleDao;

  @Autowired
  TransactionTemplate transaction;

  @BeforeEach
  void deleteAllRules() {
    // Deleting through the service also removes the views that only these rules listed.
    ruleService.findAll().forEach(ruleService::delete);
  }

  static ViewSecurityDto view(String path) {
    return ViewSecurityDto.builder().viewPath(path).build();
  }

  /**
   * Builds a SIMPLE rule (the builder default) listing new, id-less views by path. It saves the
   * rule and copies the returned id onto the local object, so equality with reloaded rules works.
   */
  private AccessRuleDto rule(String description, int priority, String... views) {
    AccessRuleDto rule = AccessRuleDto.builder().description(description).priority(priority)
        .specificViews(new HashSet<>(Arrays.stream(views).map(AccessRuleServiceTest::view).toList()))
        .build();
    rule.setId(ruleService.save(rule));
    return rule;
  }

  /**
   * Reloads the stored rule; the local copy keeps the priority it was built with, not the
   * renumbered one.
   */
  private AccessRuleDto stored(AccessRuleDto rule) {
    return ruleService.findById(rule.getId()).orElseThrow();
  }

  private void assertOrder(String... descriptions) {
    assertThat(ruleService.findAll()).extracting(AccessRuleDto::getDescription)
        .containsExactly(descriptions);
    // Priorities must run 1, 2, ..., n with no gaps; for four rules this is 1, 2, 3, 4.
    assertThat(ruleService.findAll()).extracting(AccessRuleDto::getPriority)
        .containsExactlyElementsOf(IntStream.rangeClosed(1, descriptions.length).boxed().toList());
  }

  @Test
  void saveInsertsAtItsPriorityAndReusesStoredViews() {
    rule("a", 1, "/rules/shared");
    rule("b", 2);
    // c asks for priority 2 and goes in front of b, pushing b to 3.
    rule("c", 2, "/rules/shared", "/rules/own");
    // d asks for 99, more than the count, and lands at the end as 4.
    rule("d", 99);

    assertOrder("a", "c", "b", "d");
    assertThat(ruleService.getLastPriority()).isEqualTo(4);
    // c's /rules/shared is matched by path to the view that a already stored, so each path is
    // stored once.
    assertThat(viewService.findAll()).extracting(ViewSecurityDto::getViewPath)
        .containsOnlyOnce("/rules/shared", "/rules/own");
  }

  @Test
  void lastPriorityIsTheHighestStoredOne() {
    // Saved through the DAO, the priorities stay 3 and 7 without renumbering. The expected 7, not
    // 2, shows getLastPriority returns the highest stored value rather than the rule count.
    transaction.executeWithoutResult(status -> {
      ruleDao.save(AccessRuleDto.builder().description("low").priority(3).build());
      ruleDao.save(AccessRuleDto.builder().description("high").priority(7).build());
    });

    assertThat(ruleService.getLastPriority()).isEqualTo(7);
  }

  @Test
  void updateMovesTheRuleAndDeletesDroppedViewsNoOtherRuleLists() {
    AccessRuleDto first = rule("first", 1, "/rules/dropped", "/rules/kept", "/rules/stays");
    rule("second", 2, "/rules/kept");
    AccessRuleDto edited = stored(first);
    // Moving first from 1 to 2 makes second slide up to 1.
    edited.setPriority(2);
    // Drops /rules/dropped and /rules/kept, keeps /rules/stays and adds /rules/added.
    edited.setSpecificViews(new HashSet<>(Set.of(view("/rules/added"), view("/rules/stays"))));

    ruleService.update(edited);

    assertOrder("second", "first");
    // /rules/dropped is now listed by no rule and is deleted; /rules/kept survives because second
    // still lists it.
    assertThat(viewService.findByViewPath("/rules/dropped")).isEmpty();
    assertThat(viewService.findByViewPath("/rules/kept")).isPresent();
    assertThat(stored(first).getSpecificViews()).extracting(ViewSecurityDto::getViewPath)
        .containsExactlyInAnyOrder("/rules/added", "/rules/stays");
    // /rules/stays is reused, not stored a second time.
    assertThat(viewService.findAll()).extracting(ViewSecurityDto::getViewPath)
        .containsOnlyOnce("/rules/stays");
  }

  @Test
  void deleteRenumbersAndDeletesViewsNoOtherRuleLists() {
    rule("first", 1, "/rules/shared");
    AccessRuleDto second = rule("second", 2, "/rules/shared", "/rules/alone");
    rule("third", 3);

    // Removing priority 2 renumbers third from 3 to 2.
    ruleService.delete(stored(second));

    assertOrder("first", "third");
    assertThat(viewService.findByViewPath("/rules/alone")).isEmpty();
    assertThat(viewService.findByViewPath("/rules/shared")).isPresent();
  }

  @Test
  void moveAboveAndBelowMoveTheFirstRuleNextToTheSecond() {
    AccessRuleDto a = rule("a", 1);
    AccessRuleDto b = rule("b", 2);
    AccessRuleDto c = rule("c", 3);

    // moveAbove gives c a's place: c, a, b.
    ruleService.moveAbove(stored(c), stored(a));
    assertOrder("c", "a", "b");
    // moveBelow puts the first rule right after the second: c below b gives a, b, c.
    ruleService.moveBelow(stored(c), stored(b));
    assertOrder("a", "b", "c");
    // a below b gives b, a, c.
    ruleService.moveBelow(stored(a), stored(b));
    assertOrder("b", "a", "c");
  }

  @Test
  void checkAccessFollowsTheFirstRuleThatAffectsTheView() {
    AuthorityDto barred = newAuthority("RULES_BARRED");
    AuthorityDto needed = newAuthority("RULES_NEEDED");
    // The pattern must match the whole path, since views test it with String.matches, hence the
    // trailing .*.
    AccessRuleDto bar = AccessRuleDto.builder().priority(1).type(RuleType.STARTS_WITH)
        .urlRegexPattern("^\\Q/admin\\E.*").disalowedAuthorities(Set.of(barred)).build();
    ruleService.save(bar);
    AccessRuleDto need = AccessRuleDto.builder().priority(2).type(RuleType.REGEX)
        .urlRegexPattern("/.*").necessaryAuthorities(Set.of(needed)).build();
    ruleService.save(need);

    // /admin/users is affected by bar at priority 1, so holding barred refuses access even with
    // needed.
    assertThat(ruleService.checkAccess(view("/admin/users"), Set.of(barred, needed))).isFalse();
    assertThat(ruleService.checkAccess(view("/admin/users"), Set.of(needed))).isTrue();
    // /home matches only need, so lacking RULES_NEEDED refuses; barred does not matter here.
    assertThat(ruleService.checkAccess(view("/home"), Set.of(barred))).isFalse();
    assertThat(ruleService.checkAccess(view("/home"), Set.of(barred, needed))).isTrue();
    // With no leading slash, neither pattern matches, and a view no rule affects is allowed.
    assertThat(ruleService.checkAccess(view("home"), Set.of())).isTrue();
  }

  @Test
  void daoFindsRulesByWholeUrlAndSimpleRulesByPriority() {
    // All three ask for priority 1, so each goes in front of the earlier ones, ending as simple-1,
    // regex, simple-2.
    rule("simple-2", 1);
    AccessRuleDto regex = AccessRuleDto.builder().description("regex").priority(1)
        .type(RuleType.REGEX).urlRegexPattern("/shop/[a-z]+").build();
    ruleService.save(regex);
    rule("simple-1", 1);

    transaction.executeWithoutResult(status -> {
      assertThat(ruleDao.findByUrl("/shop/cart")).extracting(AccessRuleDto::getDescription)
          .containsExactly("regex");
      // /shop/cart/1 is not found because the whole URL must match the pattern.
      assertThat(ruleDao.findByUrl("/shop/cart/1")).isEmpty();
      // findSimpleRules skips the REGEX rule and returns the SIMPLE ones by ascending priority.
      assertThat(ruleDao.findSimpleRules()).extracting(AccessRuleDto::getDescription)
          .containsExactly("simple-1", "simple-2");
    });
  }
}
