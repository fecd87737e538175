/*
 * Stores remember-me login tokens as PersistentLoginDto records tied to users, offering create,
 * update, lookup-by-series and remove operations in the shape of Spring Security's persistent
 * token scheme. createNewToken resolves the user first, updateToken and getTokenForSeries look up
 * the record by series, and removal goes through deleteAllByUsername. Reads run in read-only
 * transactions, while each write method opens a writable one. Dates are converted between Date and
 * LocalDateTime in the system default time zone in both directions.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.exception.ServiceException;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.vaadin.snaplets.usermanager.dao.PersistentLoginDao;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class PersistentLoginServiceImpl
    implements PersistentLoginService, CrudServiceMixin<PersistentLoginDto, Integer> {

  private final PersistentLoginDao dao;

  private final UserService userService;

  @Autowired
  public PersistentLoginServiceImpl(PersistentLoginDao dao, UserService userService) {
    this.dao = dao;
    this.userService = userService;
  }

  @Override
  public CrudDao<PersistentLoginDto, Integer> getCrudDao() {
    return this.dao;
  }

  @Override
  public Optional<PersistentLoginDto> findBySeries(String series) {
    return dao.findBySeries(series);
  }

  @Override
  @Transactional
  public void deleteAllByUsername(String username) {
    // Each matching record is deleted one at a time through the mixin's default delete, inside the
    // writable transaction. If nothing matches, nothing is deleted.
    List<PersistentLoginDto> pls = dao.findByUsername(username);
    pls.forEach(
        persistentLogin -> CrudServiceMixin.super.delete(persistentLogin));
  }

  @Override
  @Transactional
  public void createNewToken(PersistentRememberMeToken token) {
    Optional<UserDto> userOpt = userService.findByUsername(token.getUsername());
    // A token can only be stored for an existing user, because the record references the UserDto
    // rather than holding the username.
    if (userOpt.isEmpty()) {
      throw  new ServiceException("Username not found: " + token.getUsername());
    }
    PersistentLoginDto toSave = new PersistentLoginDto();
    toSave.setSeries(token.getSeries());
    // The token's Date becomes a zone-less LocalDateTime using the system zone. getTokenForSeries
    // reverses this with Timestamp.valueOf, which reads the value in the same zone.
    toSave.setLastUsed(token.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
    toSave.setUser(userOpt.get());
    toSave.setToken(token.getTokenValue());
    save(toSave);
  }

  @Override
  @Transactional
  public void updateToken(String series, String tokenValue, Date lastUsed) {
    Optional<PersistentLoginDto> plOpt = findBySeries(series);
    if (plOpt.isEmpty()) {
      throw new ServiceException("PersistentLogin not found. Series: " + series);
    }
    PersistentLoginDto toUpdate = plOpt.get();
    toUpdate.setToken(tokenValue);
    toUpdate.setLastUsed(lastUsed.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
    update(toUpdate);
  }

  @Override
  public PersistentRememberMeToken getTokenForSeries(String seriesId) {
    Optional<PersistentLoginDto> plOpt = findBySeries(seriesId);
    if (plOpt.isEmpty()) {
      // Returns null rather than throwing when no record has this series.
      return null;
    }
    PersistentLoginDto pl = plOpt.get();
    return new PersistentRememberMeToken(pl.getUser().getUsername(), pl.getSeries(), pl.getToken(),
        Timestamp.valueOf(pl.getLastUsed()));
  }

  @Override
  @Transactional
  public void removeUserTokens(String username) {
    deleteAllByUsername(username);
  }

}
