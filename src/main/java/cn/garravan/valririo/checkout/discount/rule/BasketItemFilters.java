/*
 * Selects the basket lines that fall within a promotion's entity scopes. Scopes with include type
 * 2 are exclusions and are applied first to a copy of the list. The other scopes are inclusions,
 * and a line is kept only if it matches at least one of them. A line matches by product uid,
 * category uid or any product tag uid, chosen by the scope's entity type compared without case;
 * scopes of any other type match nothing.
 */
package cn.garravan.valririo.checkout.discount.rule;

import cn.garravan.valririo.checkout.model.EntityScope;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class BasketItemFilters {

    /**
     * Null or empty scopes return the input list itself rather than a copy, so changes to the
     * result also change the input.
     */
    public static List<BasketItem> filterByScopes(List<BasketItem> basketItems, List<EntityScope> scopes) {
        if (scopes == null) {
            return basketItems;
        }
        if (scopes.size() == 0) {
            return basketItems;
        }
        List<BasketItem> finalBasketItems = new ArrayList<>(basketItems);
        List<EntityScope> deniedEntityScopes = new ArrayList<>();
        List<EntityScope> entityScopes = new ArrayList<EntityScope>();
        for (EntityScope entityScope : scopes) {
            if (entityScope.getIncludeType() == 2) {
                deniedEntityScopes.add(entityScope);
            }
            else {
                entityScopes.add(entityScope);
            }
        }
        // 不包括明细范围优先
        for (EntityScope entityScope : deniedEntityScopes) {
            if ("product".equalsIgnoreCase(entityScope.getEntityType())) {
                long productUid = entityScope.getEntityKey();
                for (int i = finalBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = finalBasketItems.get(i);
                    if (basketItem.getProductUid() == productUid) {
                        finalBasketItems.remove(i);
                    }
                }
            }
            else if ("category".equalsIgnoreCase(entityScope.getEntityType())) {
                long categoryUid = entityScope.getEntityKey();
                for (int i = finalBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = finalBasketItems.get(i);
                    if (basketItem.getCategoryUid() == categoryUid) {
                        finalBasketItems.remove(i);
                    }
                }
            }
            else if ("productTag".equalsIgnoreCase(entityScope.getEntityType())) {
                long  productTagUid = entityScope.getEntityKey();
                for (int i = finalBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = finalBasketItems.get(i);
                    // The break stops the tag scan after the first match, so a line is removed
                    // only once.
                    for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
                        if (basketItem.getProductTagUids().get(j) == productTagUid) {
                            finalBasketItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // With only exclusion scopes, every line not excluded is returned.
        if (entityScopes.size() == 0) {
            return finalBasketItems;
        }

        // Matched lines are moved out of finalBasketItems, so a line matching several inclusion
        // scopes is added only once. Within one scope, lines are added in reverse list order, and
        // if no inclusion scope has a known type the result is empty.
        List<BasketItem> newBasketItems = new ArrayList<>();
        for (EntityScope entityScope : entityScopes) {
            if ("product".equalsIgnoreCase(entityScope.getEntityType())) {
                long productUid = entityScope.getEntityKey();
                for (int i = finalBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = finalBasketItems.get(i);
                    if (basketItem.getProductUid() == productUid) {
                        newBasketItems.add(basketItem);
                        finalBasketItems.remove(i);
                    }
                }
            }
            else if ("category".equalsIgnoreCase(entityScope.getEntityType())) {
                long categoryUid = entityScope.getEntityKey();
                for (int i = finalBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = finalBasketItems.get(i);
                    if (basketItem.getCategoryUid() == categoryUid) {
                        newBasketItems.add(basketItem);
                        finalBasketItems.remove(i);
                    }
                }
            }
            else if ("productTag".equalsIgnoreCase(entityScope.getEntityType())) {
                long  productTagUid = entityScope.getEntityKey();
                for (int i = finalBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = finalBasketItems.get(i);
                    for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
                        if (basketItem.getProductTagUids().get(j) == productTagUid) {
                            newBasketItems.add(basketItem);
                            finalBasketItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        return newBasketItems;
    }

}
