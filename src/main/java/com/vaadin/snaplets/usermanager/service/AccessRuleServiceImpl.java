/*
 * Keeps access rules in one priority order numbered from 1 and decides whether a set of
 * authorities may open a view. Every write that changes the order (save, update, delete,
 * moveAbove, moveBelow) loads the rules sorted by findAll, rearranges that list, then passes it to
 * updateIndexes, which renumbers and stores each rule. Save and update first resolve each specific
 * view by its path through the view security service, reusing the stored id or saving the view.
 * Update and delete then pass views that may have lost their last rule to deleteViews. checkAccess
 * reads the same sorted order.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.exception.ServiceException;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.vaadin.snaplets.usermanager.dao.AccessRuleDao;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class AccessRuleServiceImpl
    implements AccessRuleService, CrudServiceMixin<AccessRuleDto, Integer> {

  private final AccessRuleDao accessRuleDao;
  private final ViewSecurityService viewsSecurityService;

  @Autowired
  public AccessRuleServiceImpl(AccessRuleDao accessRuleDao,
      @Lazy ViewSecurityService viewsSecurityService) {
    this.accessRuleDao = accessRuleDao;
    this.viewsSecurityService = viewsSecurityService;
  }

  @Override
  public CrudDao<AccessRuleDto, Integer> getCrudDao() {
    return accessRuleDao;
  }

  @Override
  public List<AccessRuleDto> findAll() {
    // The list returned by the mixin is sorted in place, so it must be mutable; the lowest
    // priority number comes first.
    var items = CrudServiceMixin.super.findAll();
    items.sort(Comparator.comparingInt(AccessRuleDto::getPriority));

    return items;
  }

  @Transactional
  public void moveAbove(AccessRuleDto toMove, AccessRuleDto aimedItem) {
    // Example: rules A,B,C, moving C above A. Removing C leaves A,B, A is at index 0, inserting
    // there gives C,A,B, and renumbering makes C=1, A=2, B=3. Removal and lookup rely on
    // AccessRuleDto equality.
    var items = findAll();

    // remove it
    items.remove(toMove);
    // insert it in the new position
    var index = items.indexOf(aimedItem);
    items.add(index, toMove);
    // update
    updateIndexes(items);
  }

  @Transactional
  public void moveBelow(AccessRuleDto toMove, AccessRuleDto aimedItem) {
    var items = findAll();

    // remove it
    items.remove(toMove);
    // insert it in the new position
    var index = items.indexOf(aimedItem) + 1;
    // Adding 1 puts the rule right after the target. Example: A,B,C, moving A below C: removing A
    // leaves B,C, C is at index 1, and inserting at 2 gives B,C,A.
    items.add(index, toMove);
    // update
    updateIndexes(items);
  }

  /**
   * Each priority becomes list position plus one, found through indexOf, so equal rules must not
   * appear twice. Rules are written through the mixin's update, not this class's update, which
   * would redo the reordering for every rule.
   */
  private void updateIndexes(List<AccessRuleDto> items) {
    items.forEach(i -> {
      i.setPriority(items.indexOf(i) + 1);
      CrudServiceMixin.super.update(i);
    });

  }

  @Override
  @Transactional
  public Integer save(AccessRuleDto entity) {

    // Views are resolved by path before the rule is stored, so the rule refers to view ids.
    entity.getSpecificViews().forEach(v -> {
      var op = viewsSecurityService.findByViewPath(v.getViewPath());
      if (op.isPresent()) {
        v.setId(op.get().getId());
      } else {
        v.setId(viewsSecurityService.save(v));
      }
    });

    // the list to manipulate the index
    var items = findAll();
    // set the index based on priority
    var index = entity.getPriority() - 1;
    // save in the db
    var id = CrudServiceMixin.super.save(entity);
    // remove it
    if (items.contains(entity)) {
      // The list was read before the save; removing an equal entry keeps the rule from appearing
      // twice.
      items.remove(entity);
    }
    // Priority p goes to index p-1. With three other rules and priority 9, inserting at 8 throws,
    // so the rule goes to index 3 and becomes priority 4. A priority of 0 or less gives a negative
    // index, which also throws and sends the rule to the end.
    try {
      // insert it in the new position
      items.add(index, entity);
    } catch (IndexOutOfBoundsException e) {
      // A priority past the end of the list puts the rule at the end.
      index = items.size();
      items.add(index, entity);
    }
    // The id is set before renumbering, so the update in updateIndexes writes the row just saved.
    entity.setId(id);
    // update
    updateIndexes(items);
    return id;
  }

  @Override
  @Transactional
  public void update(AccessRuleDto entity) {
    // The stored version is read before any change so its views can be compared with the new ones
    // below.
    var oldEntity = findById(entity.getId())
        .orElseThrow(() -> new ServiceException(
            "AccessRule not found. Id: " + entity.getId()));

    // save the views that don't exist yet
    entity.getSpecificViews().forEach(v -> {
      var op = viewsSecurityService.findByViewPath(v.getViewPath());
      if (!op.isPresent()) {
        v.setId(viewsSecurityService.save(v));
      } else {
        v.setId(op.get().getId());
      }
    });

    var items = findAll();
    // set the index based on priority
    var index = entity.getPriority() - 1;
    // remove it
    items.remove(entity);
    // Out-of-range priorities are placed at the end, as in save.
    try {
      // insert it in the new position
      items.add(index, entity);
    } catch (IndexOutOfBoundsException e) {
      index = items.size();
      items.add(index, entity);
    }
    // update
    updateIndexes(items);

    // Views held by the old rule but not the new one go to deleteViews, which keeps any view
    // another rule still uses.
    if (!oldEntity.getSpecificViews().isEmpty()) {
      try {
        // get the views that were removed
        deleteViews(oldEntity.getSpecificViews().stream()
            .filter(vs -> !entity.getSpecificViews().contains(vs))
            .collect(Collectors.toSet()));
      } catch (NoSuchElementException e) {

        throw new ServiceException("Trying to update a non existant rule", e);
      }
    }

  }

  @Override
  @Transactional
  public void delete(AccessRuleDto entity) {
    // the list to manipulate the index
    var items = findAll();

    // The list was loaded before the delete and still holds the rule. Removing it and renumbering
    // closes the gap: deleting priority 2 of 1,2,3 leaves 1,2.
    CrudServiceMixin.super.delete(entity);

    // The rule is already deleted, so findAll inside deleteViews no longer counts it as a user of
    // these views.
    deleteViews(entity.getSpecificViews());
    items.remove(entity);
    // update
    updateIndexes(items);
  }

  @Override
  public int getLastPriority() {
    return accessRuleDao.getLastPriority();
  }

  @Override
  public boolean checkAccess(ViewSecurityDto view, Set<AuthorityDto> authorities) {
    // The first rule in priority order that affects the view decides: true if rule.allowFor
    // accepts the authorities, otherwise false. Example: rule 1 doesn't affect the view and rule 2
    // does but rejects the authorities, so the result is false. When no rule affects the view, the
    // result is true.
    var rules = findAll();
    ArrayList<AccessRuleDto> sortedRules = new ArrayList<>(rules);
    sortedRules.sort((rule1, rule2) -> rule1.getPriority().compareTo(rule2.getPriority()));

    for (AccessRuleDto rule : sortedRules) {
      var isAffectedByRule = view.isAffectedByRule(rule);
      var areAuthoritiesAllowed = rule.allowFor(authorities);

      if (isAffectedByRule && !areAuthoritiesAllowed) {
        return false;
      }

      if (isAffectedByRule && areAuthoritiesAllowed) {
        return true;
      }
    }

    // no rule affects this view
    return true;
  }

  /**
   * A view is deleted only when no stored rule lists it. The rules are reloaded for each view
   * checked.
   */
  private void deleteViews(Set<ViewSecurityDto> viewsToDelete) {
    viewsToDelete.stream().forEach(vtd -> {
      if (findAll().stream()
          .noneMatch(vs -> vs.getSpecificViews().contains(vtd))) {
        viewsSecurityService.delete(vtd);
      }
    });
  }

}
