/*
 * Manages groups, whose membership is stored in each user's group set rather than on the group.
 * Deleting a group removes it from every user and deletes its registration links before deleting
 * the group itself. Saving with a user set stores the group, then changes users until exactly that
 * set holds it. findAll, findById and findByName fill in each group's latest registration link
 * through getLinkInjector, or null when it has none. Per-group counts come from scanning all
 * users.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.vaadin.snaplets.usermanager.dao.GroupDao;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GroupServiceImpl implements GroupService, CrudServiceMixin<GroupDto, Integer> {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final GroupDao groupDao;
    private final UserDao userDao;
    private final RegistrationLinkService linkService;

    @Autowired
    public GroupServiceImpl(GroupDao groupDao, UserDao userDao, RegistrationLinkService linkService) {
        this.groupDao = groupDao;
        this.userDao = userDao;
        this.linkService = linkService;
    }

    @Override
    public CrudDao<GroupDto, Integer> getCrudDao() {
        return groupDao;
    }

    /**
     * Deletes the received group from all users, deletes its registration links and deletes it
     * from the database.
     *
     * @param removingGroup group to delete
     */
    @Override
    @Transactional
    public void delete(GroupDto removingGroup) {
        // For each user with the removingGroup in it, the removingGroup is deleted
        for (var user : userDao.findAll()) {
            // Only users that actually held the group are rewritten.
            if (user.getGroups().contains(removingGroup)) {
                user.getGroups().remove(removingGroup);
                userDao.update(user);
            }
        }

        // Each registration link of the removingGroup is deleted
        for (var link : linkService.getLinksByGroup(removingGroup)) {
            // Links and memberships are cleared before the group row is deleted, so no user or
            // link is left referring to it.
            linkService.delete(link);
        }

        // Then the removing process of the received group from the database can begin
        groupDao.delete(removingGroup);
        logger.warn("Group '{}' was deleted", removingGroup.getName());
    }

    @Transactional
    public Integer save(GroupDto group, Set<UserDto> groupUsers) {
        var groupId = CrudServiceMixin.super.save(group);
        // The id is set before membership is changed, so users receive the group with its stored
        // id.
        group.setId(groupId);
        updateGroupUsers(group, groupUsers);
        logger.info("Group '{}', with Id '{}' was saved", group.getName(), group.getId());
        return groupId;
    }

    @Transactional
    private void updateGroupUsers(GroupDto group, Set<UserDto> groupUsers) {
        // Example: users holding the group are {u1,u2} and the given set is {u2,u3}. u1 loses the
        // group, u3 gains it, and u2 is left as it is and not written. Both checks depend on
        // UserDto equality.
        var currentUsers = findUsersWithThisGroup(group);
        
        // removes the group from users that were in it
        for (var user : currentUsers) {
            if (!groupUsers.contains(user)) {
                user.getGroups().remove(group);
                userDao.update(user);
            }
        }

        // adds the group to users that were not in it
        for (var user : groupUsers) {
            if (!currentUsers.contains(user)) {
                user.getGroups().add(group);
                userDao.update(user);
            }
        }
    }

    private Set<UserDto> findUsersWithThisGroup(GroupDto group) {
        // Scans every user and matches groups through GroupDto equality.
        return userDao
                .findAll().stream()
                .filter(user -> user.getGroups().contains(group))
                .collect(Collectors.toSet());
    }

    @Override
    @Transactional
    public void update(GroupDto group) {
        // Only the group's own fields are written; which users hold it is not changed here.
        CrudServiceMixin.super.update(group);
        logger.info("Group '{}', with Id '{}' was updated", group.getName(), group.getId());

    }

    @Override
    public Map<GroupDto, Integer> getUserCountPerGroup() {
        // Example: u1 holds {g1,g2} and u2 holds {g1}, giving g1=2 and g2=1. Groups with no users
        // are absent from the map rather than mapped to 0.
        var ret = new HashMap<GroupDto, Integer>();
        var users = userDao.findAll();
        for (var user : users) {
            for (var group : user.getGroups()) {
                if (ret.containsKey(group)) {
                    var previousCount = ret.get(group);
                    ret.put(group, previousCount + 1);
                } else {
                    ret.put(group, 1);
                }
            }
        }
        return ret;
    }

    @Override
    public Optional<GroupDto> findByName(String groupName) {
        return groupDao.findByName(groupName).map(getLinkInjector());
    }


  @Override
  public List<GroupDto> findAll() {
    return CrudServiceMixin.super.findAll().stream().map(getLinkInjector()).toList();
  }

  @Override
  public Optional<GroupDto> findById(Integer id) {
    return CrudServiceMixin.super.findById(id).map(getLinkInjector());
  }

    /**
     * Sets the link on the loaded group and returns that same object, running one link lookup per
     * group.
     */
    private Function<GroupDto,GroupDto> getLinkInjector() {
      return group -> {
        group.setLatestLink(linkService.getLatestLinkByGroup(group).orElse(null));
        return group;
    };
}

}
