package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.flowingcode.backendcore.validation.ValidationException;
import com.vaadin.snaplets.usermanager.dao.AccessRuleDao;
import com.vaadin.snaplets.usermanager.dao.AuthorityDao;
import com.vaadin.snaplets.usermanager.dao.GroupDao;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Authority service. Every read fills in the authority's latest registration link.
 */
@Service
@Transactional(readOnly = true)
public class AuthorityServiceImpl
    implements AuthorityService, CrudServiceMixin<AuthorityDto, Integer> {

  private final Logger logger = LoggerFactory.getLogger(getClass());
  private final AuthorityDao authorityDao;
  private final GroupDao groupDao;
  private final UserDao userDao;
  private final AccessRuleDao rulesDao;
  private final RegistrationLinkService linkService;

  @Autowired
  public AuthorityServiceImpl(AuthorityDao authorityDao, UserDao userDao,
      GroupDao groupDao, RegistrationLinkService linkService,
      AccessRuleDao rulesDao) {
    this.authorityDao = authorityDao;
    this.groupDao = groupDao;
    this.userDao = userDao;
    this.rulesDao = rulesDao;
    this.linkService = linkService;
  }

  @Override
  public CrudDao<AuthorityDto, Integer> getCrudDao() {
    return authorityDao;
  }

  /**
   * Deletes the received authority from all users, groups and rules, deletes its registration
   * links and deletes it from the database.
   *
   * @param removingAuth authority to delete
   */
  @Override
  @Transactional
  public void delete(AuthorityDto removingAuth) {
    // if Authority is Anonymous, an error will be thrown
    if (removingAuth.getName().equals("ANONYMOUS")) {
      throw new ValidationException(
          "snaplets.usermanager.validation.cantDeleteAnonymous");
    }
    // For each group with the removingAuth in it, the removingAuth is deleted
    for (var group : groupDao.findAll()) {
      // Set.remove returns true only when the authority was present, so only the groups that
      // changed are written.
      if (group.getAuthorities().remove(removingAuth)) {
        groupDao.update(group);
      }
    }

    // For each user with the removingAuth in it, the removingAuth is deleted
    for (var user : userDao.findAll()) {
      if (user.getUserAuthorities().remove(removingAuth)) {
        userDao.update(user);
      }
    }

    // For each rule with the removingAuth in it, the removingAuth is deleted
    for (var rule : rulesDao.findAll()) {
      // Both sets are checked independently, and a rule holding the authority in both is still
      // updated only once.
      boolean ruleUpdated = false;
      if (rule.getDisalowedAuthorities().remove(removingAuth)) {
        ruleUpdated = true;
      }
      if (rule.getNecessaryAuthorities().remove(removingAuth)) {
        ruleUpdated = true;
      }
      if (ruleUpdated) {
        rulesDao.update(rule);
      }
    }

    // Each registration link of the removingAuth is deleted
    for (var link : linkService.getLinksByAuthority(removingAuth)) {
      linkService.delete(link);
    }

    // Then the removing process of the received authority from the database can begin
    authorityDao.delete(removingAuth);
    logger.warn("Authority '{}' was deleted", removingAuth.getName());
  }

  /**
   * Saves the received authority into the database
   *
   * @param authority authority to save
   */
  @Override
  @Transactional
  public Integer save(AuthorityDto authority) {
    var ret = CrudServiceMixin.super.save(authority);
    logger.info("Authority '{}' was saved", authority.getName());
    return ret;
  }

  /**
   * Updates the received authority
   *
   * @param authority authority to update
   */
  @Override
  @Transactional
  public void update(AuthorityDto authority) {
    CrudServiceMixin.super.update(authority);
    logger.info("Authority '{}' was updated", authority.getName());
  }

  @Override
  public Map<AuthorityDto, Integer> getUserCountPerAuthority() {
    var ret = new HashMap<AuthorityDto, Integer>();
    var users = userDao.findAll();
    for (var user : users) {
      // Counts each user once per authority in getAllAuthorities. For example, two users holding
      // ADMIN map ADMIN to 2. Authorities with no users are absent from the map, not 0.
      for (var authority : user.getAllAuthorities()) {
        if (ret.containsKey(authority)) {
          var previousCount = ret.get(authority);
          ret.put(authority, previousCount + 1);
        } else {
          ret.put(authority, 1);
        }
      }
    }
    return ret;
  }

  @Override
  public Map<AuthorityDto, Integer> getGroupCountPerAuthority() {
    var ret = new HashMap<AuthorityDto, Integer>();
    var groups = groupDao.findAll();
    for (var group : groups) {
      // Same counting over groups. An authority held by no group has no key.
      for (var authority : group.getAuthorities()) {
        if (ret.containsKey(authority)) {
          var previousCount = ret.get(authority);
          ret.put(authority, previousCount + 1);
        } else {
          ret.put(authority, 1);
        }
      }
    }
    return ret;
  }

  @Override
  public Optional<AuthorityDto> findByName(String authorityName) {
    return authorityDao.findByName(authorityName).map(getLinkInjector());
  }

  @Override
  public Optional<AuthorityDto> findById(Integer id) {
    return CrudServiceMixin.super.findById(id).map(getLinkInjector());
  }

  @Override
  public List<AuthorityDto> findAll() {
    // Stream.toList returns an unmodifiable list.
    return CrudServiceMixin.super.findAll().stream().map(getLinkInjector()).toList();
  }

  /**
   * Changes and returns the same instance. latestLink is null when the authority has no link.
   */
  private Function<AuthorityDto, AuthorityDto> getLinkInjector() {
    return authority -> {
      authority.setLatestLink(
          linkService.getLatestLinkByAuthority(authority).orElse(null));
      return authority;
    };
  }

  @Override
  public List<AuthorityDto> findAllWithoutAnonymous() {
    return authorityDao.findAllWithoutAnonymous()
        .stream()
        .map(getLinkInjector()).toList();
  }

}
