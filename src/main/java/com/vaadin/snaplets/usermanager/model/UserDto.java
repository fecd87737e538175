package com.vaadin.snaplets.usermanager.model;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * A user, as Spring Security sees it too: its password is the encoded one and its authorities
 * include those of its groups. Two users are equal when their ids are.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserDto implements UserDetails {

  @EqualsAndHashCode.Include
  private Integer id;

  private String username;

  private String encodedPassword;

  @Builder.Default
  private boolean enabled = true;

  @Builder.Default
  private Set<AuthorityDto> userAuthorities = new HashSet<>();

  @Builder.Default
  private Set<GroupDto> groups = new HashSet<>();

  private LocalDateTime lastLogin;

  private RegistrationLinkDto latestLink;

  private UserRegistrationLinkDto latestRegistrationLink;

  private PasswordChangeDto latestPasswordChange;

  /**
   * The user's own authorities plus those of each of its groups.
   */
  public Set<AuthorityDto> getAllAuthorities() {
    Set<AuthorityDto> all = new HashSet<>(userAuthorities);
    groups.forEach(group -> all.addAll(group.getAuthorities()));
    return all;
  }

  @Override
  public Set<AuthorityDto> getAuthorities() {
    return getAllAuthorities();
  }

  @Override
  public String getPassword() {
    return encodedPassword;
  }
}
