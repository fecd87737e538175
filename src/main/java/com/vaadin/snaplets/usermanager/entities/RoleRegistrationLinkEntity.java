/*
 * Registration link stored under discriminator value ROLE_LINK that adds one authority as its
 * role.
 */
package com.vaadin.snaplets.usermanager.entities;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Entity
@DiscriminatorValue("ROLE_LINK")
@SuperBuilder
@NoArgsConstructor
public class RoleRegistrationLinkEntity extends RegistrationLinkEntity {
    /**
     * Many links may share one authority; with no cascade set, the authority must already be
     * persisted.
     */
    @ManyToOne
    private AuthorityEntity role;

    public AuthorityEntity getRole() {
        return role;
    }

    public void setRole(AuthorityEntity role) {
        this.role = role;
    }
}
