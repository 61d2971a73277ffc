/*
 * Holds a fixed, in-code catalogue of common foods as StandardFood records grouped by a category
 * string. The list is built once, when the object is first accessed. Every reader then sees the
 * same entries in the same order. Each record gets a category, a display name and numeric values
 * passed by position, and a few records pass extra numbers.
 */
package ru.belvidor

/**
 * Статичный справочник распространённых продуктов, без серверной загрузки.
 */
object StandardFoods {
    /**
     * buildList keeps insertion order and returns a read-only List. Categories therefore come out
     * in the order their blocks are added here, and each block's entries keep their written order.
     */
    val all: List<StandardFood> = buildList {
        // —— Крупы и гарниры ——
        add(StandardFood("Крупы и гарниры", "Гречка — варёная", 110.0, 4.2))
        // Dry and cooked forms of one product are separate entries with very different numbers,
        // such as 343.0 against 110.0 for buckwheat. A caller has to pick the entry that matches
        // the state of the food.
        add(StandardFood("Крупы и гарниры", "Гречка — сухая", 343.0, 13.3))
        add(StandardFood("Крупы и гарниры", "Рис белый — варёный", 130.0, 2.7))
        add(StandardFood("Крупы и гарниры", "Рис белый — сухой", 344.0, 6.7))
        add(StandardFood("Крупы и гарниры", "Макароны — варёные", 131.0, 5.0))
        add(StandardFood("Крупы и гарниры", "Макароны — сухие", 350.0, 12.0))
        add(StandardFood("Крупы и гарниры", "Картофель — отварной", 82.0, 2.0))
        add(StandardFood("Крупы и гарниры", "Овсяные хлопья — сухие", 366.0, 12.3))
        add(StandardFood("Крупы и гарниры", "Овсяная каша на воде", 88.0, 3.0))
        add(StandardFood("Крупы и гарниры", "Булгур — варёный", 83.0, 3.1))

        // —— Мясо, птица, яйца ——
        add(StandardFood("Мясо, птица и яйца", "Куриная грудка — готовая", 165.0, 31.0))
        // Raw and cooked breast also differ, 120.0 raw against 165.0 cooked. Grouping depends on
        // the exact category literal "Мясо, птица и яйца", not on the section header above, which
        // is worded differently.
        add(StandardFood("Мясо, птица и яйца", "Куриная грудка — сырая", 120.0, 22.5))
        add(StandardFood("Мясо, птица и яйца", "Филе индейки — готовое", 150.0, 29.0))
        add(StandardFood("Мясо, птица и яйца", "Говядина нежирная — готовая", 200.0, 26.0))
        add(StandardFood("Мясо, птица и яйца", "Яйцо куриное", 157.0, 12.7))
        // This entry and the next are the only ones in the list that pass two further numeric
        // arguments. Every other entry passes two numbers and leaves the remaining positions to
        // whatever StandardFood declares for them.
        add(StandardFood("Мясо, птица и яйца", "Купаты — средний рецепт", 300.0, 16.0, 26.0, 2.0))
        add(StandardFood("Мясо, птица и яйца", "Шашлык куриный — средний рецепт", 170.0, 25.0, 7.0, 2.0))

        // —— Рыба ——
        add(StandardFood("Рыба", "Тунец в собственном соку", 116.0, 26.0))
        add(StandardFood("Рыба", "Лосось", 208.0, 20.0))
        add(StandardFood("Рыба", "Треска", 82.0, 18.0))

        // —— Молочные продукты ——
        add(StandardFood("Молочные продукты", "Творог 0–2%", 85.0, 18.0))
        add(StandardFood("Молочные продукты", "Творог 5%", 121.0, 17.0))
        add(StandardFood("Молочные продукты", "Йогурт греческий 2%", 73.0, 9.5))
        add(StandardFood("Молочные продукты", "Молоко 2,5%", 52.0, 2.8))
        add(StandardFood("Молочные продукты", "Кефир 2,5%", 53.0, 3.0))
        add(StandardFood("Молочные продукты", "Сыр твёрдый", 350.0, 25.0))

        // —— Хлеб и перекусы ——
        add(StandardFood("Хлеб и перекусы", "Хлеб ржаной", 210.0, 6.0))
        add(StandardFood("Хлеб и перекусы", "Хлеб пшеничный", 250.0, 8.0))
        add(StandardFood("Хлеб и перекусы", "Банан", 89.0, 1.1))
        add(StandardFood("Хлеб и перекусы", "Яблоко", 52.0, 0.3))

        // —— Овощи ——
        add(StandardFood("Овощи", "Огурец", 15.0, 0.8))
        add(StandardFood("Овощи", "Помидор", 18.0, 0.9))
        add(StandardFood("Овощи", "Брокколи", 34.0, 2.8))
        add(StandardFood("Овощи", "Капуста белокочанная", 25.0, 1.3))

        // —— Супы ——
        add(StandardFood("Супы", "Борщ с мясом", 55.0, 3.5))
        add(StandardFood("Супы", "Щи из свежей капусты с мясом", 45.0, 3.0))
        add(StandardFood("Супы", "Куриный суп с лапшой", 55.0, 4.0))
        add(StandardFood("Супы", "Куриный суп с картофелем", 50.0, 4.0))
        add(StandardFood("Супы", "Гороховый суп с мясом", 75.0, 5.0))
        add(StandardFood("Супы", "Чечевичный суп", 70.0, 4.5))
        add(StandardFood("Супы", "Суп с фрикадельками", 65.0, 4.5))
        add(StandardFood("Супы", "Рассольник", 45.0, 2.5))
        add(StandardFood("Супы", "Солянка мясная", 85.0, 5.0))
        add(StandardFood("Супы", "Уха", 45.0, 5.5))
        add(StandardFood("Супы", "Грибной суп", 40.0, 2.0))
        add(StandardFood("Супы", "Овощной суп", 30.0, 1.5))
        add(StandardFood("Супы", "Тыквенный крем-суп", 65.0, 1.5))
        add(StandardFood("Супы", "Сырный суп", 95.0, 4.0))
        add(StandardFood("Супы", "Харчо", 80.0, 4.5))
        add(StandardFood("Супы", "Окрошка на кефире", 60.0, 3.5))

        // —— Салаты ——
        add(StandardFood("Салаты", "Цезарь с курицей — средний рецепт", 190.0, 10.0))
        add(StandardFood("Салаты", "Греческий салат", 110.0, 4.0))
        add(StandardFood("Салаты", "Оливье — с майонезом", 200.0, 5.5))
        add(StandardFood("Салаты", "Крабовый салат — с майонезом", 170.0, 6.5))
        add(StandardFood("Салаты", "Винегрет", 120.0, 2.0))
        add(StandardFood("Салаты", "Мимоза", 220.0, 7.0))
        add(StandardFood("Салаты", "Селёдка под шубой", 190.0, 5.5))
        // Dishes whose numbers depend on dressing get one entry per variant, named by it. This
        // undressed salad has 25.0 in the first numeric position, against 70.0 with vegetable oil
        // on the next line.
        add(StandardFood("Салаты", "Овощной салат — без заправки", 25.0, 1.0))
        add(StandardFood("Салаты", "Овощной салат — с растительным маслом", 70.0, 1.0))
        add(StandardFood("Салаты", "Салат с тунцом — без майонеза", 95.0, 10.5))

        // —— Добавки ——
        add(StandardFood("Добавки", "Масло растительное", 899.0, 0.0))
        add(StandardFood("Добавки", "Майонез", 625.0, 1.0))
        add(StandardFood("Добавки", "Сметана 15%", 162.0, 2.6))
    }
}
